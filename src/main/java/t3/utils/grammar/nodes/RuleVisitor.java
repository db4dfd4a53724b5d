/*
 * Declares one typed visit method for each parse-tree node type, forming the callback half of the
 * double dispatch that the context classes perform in accept. ANTLR's visit(tree) calls
 * tree.accept(visitor). A context such as ThrowStmtContext then checks whether the visitor is a
 * RuleVisitor and, if so, passes itself to the matching method here; otherwise it falls back to
 * visitChildren. ParseTreeVisitor is extended as a raw type, so every method returns Object and
 * callers cast results themselves. None of the methods has a default body, so a concrete
 * implementation must define all of them, even for node types it ignores.
 */
package t3.utils.grammar.nodes;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Visits the rule contexts; each rule has its own visit method.
 */
public interface RuleVisitor extends ParseTreeVisitor {
  /**
   * Receives the ProgramContext whose accept was called; as with every method here, the value
   * returned becomes the result of that accept call and so of the visit call that started the
   * dispatch.
   */
  Object visitProgram(ProgramContext ctx);

  Object visitImportDecl(ImportDeclContext ctx);

  Object visitParameter(ParameterContext ctx);

  Object visitParameterList(ParameterListContext ctx);

  Object visitValue(ValueContext ctx);

  Object visitFunctionDecl(FunctionDeclContext ctx);

  Object visitClassDecl(ClassDeclContext ctx);

  Object visitClassBody(ClassBodyContext ctx);

  Object visitMemberDecl(MemberDeclContext ctx);

  Object visitFieldDecl(FieldDeclContext ctx);

  Object visitMethodDecl(MethodDeclContext ctx);

  Object visitConstructorDecl(ConstructorDeclContext ctx);

  Object visitEnumDecl(EnumDeclContext ctx);

  Object visitEnumConstant(EnumConstantContext ctx);

  Object visitInterfaceDecl(InterfaceDeclContext ctx);

  Object visitTypeParameters(TypeParametersContext ctx);

  Object visitTypeParameter(TypeParameterContext ctx);

  Object visitTypeArguments(TypeArgumentsContext ctx);

  Object visitTypeRef(TypeRefContext ctx);

  Object visitQualifiedName(QualifiedNameContext ctx);

  Object visitVariableDecl(VariableDeclContext ctx);

  Object visitParams(ParamsContext ctx);

  Object visitVariableDeclarator(VariableDeclaratorContext ctx);

  Object visitInitializer(InitializerContext ctx);

  Object visitIfStmt(IfStmtContext ctx);

  Object visitElseClause(ElseClauseContext ctx);

  Object visitWhileStmt(WhileStmtContext ctx);

  Object visitDoWhileStmt(DoWhileStmtContext ctx);

  Object visitAssignStmt(AssignStmtContext ctx);

  Object visitForStmt(ForStmtContext ctx);

  Object visitForInit(ForInitContext ctx);

  Object visitReturnStmt(ReturnStmtContext ctx);

  Object visitForUpdate(ForUpdateContext ctx);

  Object visitForEachStmt(ForEachStmtContext ctx);

  Object visitBreakStmt(BreakStmtContext ctx);

  Object visitContinueStmt(ContinueStmtContext ctx);

  /**
   * Reached from ThrowStmtContext.accept; nothing below the node is visited unless the
   * implementation descends itself, for example by calling visitChildren(ctx).
   */
  Object visitThrowStmt(ThrowStmtContext ctx);

  Object visitReturn(ReturnContext ctx);

  Object visitTryStmt(TryStmtContext ctx);

  Object visitCatchClause(CatchClauseContext ctx);

  Object visitFinallyClause(FinallyClauseContext ctx);

  /**
   * Reached from SwitchStmtContext.accept; if this method returns without visiting the node's
   * children, its whole subtree is skipped.
   */
  Object visitSwitchStmt(SwitchStmtContext ctx);

  /**
   * Reached from SwitchCaseContext.accept, which passes the case node itself, not the node above
   * it.
   */
  Object visitSwitchCase(SwitchCaseContext ctx);

  Object visitDefaultCase(DefaultCaseContext ctx);

  Object visitExpressionStmt(ExpressionStmtContext ctx);

  Object visitEmptyStmt(EmptyStmtContext ctx);

  Object visitLabeledStmt(LabeledStmtContext ctx);

  Object visitYieldStmt(YieldStmtContext ctx);

  Object visitArrayType(ArrayTypeContext ctx);

  Object visitLambda(LambdaContext ctx);

  Object visitLambdaParams(LambdaParamsContext ctx);

  Object visitTypeDecl(TypeDeclContext ctx);

  Object visitLambdaBody(LambdaBodyContext ctx);

  Object visitLiteral(LiteralContext ctx);

  Object visitIntegerLiteral(IntegerLiteralContext ctx);

  /**
   * Reached from StatementContext.accept; that node is built with a parent and invoking state
   * rather than copied from another context.
   */
  Object visitStatement(StatementContext ctx);

  Object visitFloatLiteral(FloatLiteralContext ctx);

  /**
   * Reached from StringLiteralContext.accept; the node holds the parsed tokens, so an
   * implementation that needs the literal text can read ctx.getText().
   */
  Object visitStringLiteral(StringLiteralContext ctx);

  Object visitBlock(BlockContext ctx);

  Object visitBooleanLiteral(BooleanLiteralContext ctx);

  Object visitNullLiteral(NullLiteralContext ctx);

  Object visitCharLiteral(CharLiteralContext ctx);

  Object visitMapLiteral(MapLiteralContext ctx);

  Object visitMapEntry(MapEntryContext ctx);

  Object visitArrayLiteral(ArrayLiteralContext ctx);

  Object visitTupleLiteral(TupleLiteralContext ctx);

  Object visitCall(CallContext ctx);

  Object visitIndexExpr(IndexExprContext ctx);

  Object visitMemberAccess(MemberAccessContext ctx);

  /**
   * Receives a SliceExprContext, an expression alternative whose tree position and tokens were
   * taken from another expression context through copyFrom.
   */
  Object visitSliceExpr(SliceExprContext ctx);

  Object visitArguments(ArgumentsContext ctx);

  Object visitArgument(ArgumentContext ctx);

  Object visitNamedArgument(NamedArgumentContext ctx);

  Object visitName(NameContext ctx);

  Object visitCondition(ConditionContext ctx);

  Object visitAddExpr(AddExprContext ctx);

  Object visitMulExpr(MulExprContext ctx);

  Object visitList(ListContext ctx);

  Object visitCompareExpr(CompareExprContext ctx);

  Object visitEqualityExpr(EqualityExprContext ctx);

  Object visitAndExpr(AndExprContext ctx);

  Object visitOrExpr(OrExprContext ctx);

  Object visitTuple(TupleContext ctx);

  /**
   * Reached from TernaryExprContext.accept; the context is typed as an expression alternative, so
   * it can also be passed where an ExpressionContext is expected.
   */
  Object visitTernaryExpr(TernaryExprContext ctx);

  Object visitNegateExpr(NegateExprContext ctx);

  Object visitPowerExpr(PowerExprContext ctx);

  Object visitShiftExpr(ShiftExprContext ctx);

  Object visitBitAndExpr(BitAndExprContext ctx);

  Object visitBitOrExpr(BitOrExprContext ctx);

  Object visitBitXorExpr(BitXorExprContext ctx);

  Object visitInstanceOfExpr(InstanceOfExprContext ctx);

  Object visitCastExpr(CastExprContext ctx);

  Object visitNot(NotContext ctx);

  Object visitParenExpr(ParenExprContext ctx);

  Object visitIdentifierExpr(IdentifierExprContext ctx);

  Object visitLiteralExpr(LiteralExprContext ctx);

  Object visitNewExpr(NewExprContext ctx);

  /**
   * Reached from ThisExprContext.accept; accept hands the result back unchanged to whoever called
   * visit.
   */
  Object visitThisExpr(ThisExprContext ctx);

  /**
   * Reached from SuperExprContext.accept only when the visitor is a RuleVisitor; other visitors
   * get visitChildren instead and never reach this method.
   */
  Object visitSuperExpr(SuperExprContext ctx);

  Object visitPreIncrementExpr(PreIncrementExprContext ctx);

  Object visitPostIncrementExpr(PostIncrementExprContext ctx);

  Object visitAssignExpr(AssignExprContext ctx);

  Object visitCompoundAssignExpr(CompoundAssignExprContext ctx);

  Object visitRangeExpr(RangeExprContext ctx);

  Object visitInExpr(InExprContext ctx);

  Object visitIsExpr(IsExprContext ctx);

  Object visitElvisExpr(ElvisExprContext ctx);

  /**
   * Reached from SafeCallExprContext.accept with that node itself as ctx.
   */
  Object visitSafeCallExpr(SafeCallExprContext ctx);

  /**
   * Reached from SpreadExprContext.accept; like the other expression alternatives shown, that node
   * is created from an existing ExpressionContext.
   */
  Object visitSpreadExpr(SpreadExprContext ctx);

  Object visitAwaitExpr(AwaitExprContext ctx);

  Object visitTypeofExpr(TypeofExprContext ctx);

  Object visitLambdaExpr(LambdaExprContext ctx);

  Object visitMethodRefExpr(MethodRefExprContext ctx);

  Object visitConcatExpr(ConcatExprContext ctx);

  Object visitMatchExpr(MatchExprContext ctx);

  Object visitMatchArm(MatchArmContext ctx);

  Object visitPattern(PatternContext ctx);

  Object visitChainedExpr(ChainedExprContext ctx);

  Object visitGuard(GuardContext ctx);

  Object visitDestructure(DestructureContext ctx);

  Object visitImportAlias(ImportAliasContext ctx);

  Object visitExportDecl(ExportDeclContext ctx);

  Object visitModuleDecl(ModuleDeclContext ctx);

  Object visitCallExpr(CallExprContext ctx);

  Object visitAnnotationArgs(AnnotationArgsContext ctx);

  Object visitAnnotationArg(AnnotationArgContext ctx);

  Object visitModifier(ModifierContext ctx);

  Object visitVisibility(VisibilityContext ctx);

  Object visitReturnType(ReturnTypeContext ctx);

  Object visitModifiers(ModifiersContext ctx);

  Object visitAnnotation(AnnotationContext ctx);

  Object visitGenericType(GenericTypeContext ctx);

  Object visitPrimitiveType(PrimitiveTypeContext ctx);

  Object visitFunctionType(FunctionTypeContext ctx);

  Object visitNullableType(NullableTypeContext ctx);

  Object visitUnionType(UnionTypeContext ctx);

  Object visitTypeAlias(TypeAliasContext ctx);

  Object visitConstDecl(ConstDeclContext ctx);

  /**
   * Reached from StaticBlockContext.accept; a walker using a RuleListener instead reaches the same
   * node through enterStaticBlock and exitStaticBlock.
   */
  Object visitStaticBlock(StaticBlockContext ctx);

  Object visitDocComment(DocCommentContext ctx);

  Object visitEndOfFile(EndOfFileContext ctx);
}
